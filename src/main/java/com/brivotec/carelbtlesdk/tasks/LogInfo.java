package com.brivotec.carelbtlesdk.tasks;

/**
 * Resume point of one periodic log (ReadLogTask): its id and the start and last timestamps read.
 */
class LogInfo {
    int logId;
    int start;
    int last;
}
