/*
 * Serialises BLE operations per target tag and lets one thread block until another thread signals
 * that the operation for that tag has finished. Each tag owns a two-permit semaphore, a
 * single-thread scheduled executor created on demand and at most one current command, all held in
 * concurrent maps. In activeWait, the first callback starts the operation. Completion paths wake
 * the waiter through the release, cancel or finish methods, and the final callback marks timeouts.
 * The resolve methods then read the command's outcome and clear it. Retry policies set the wait
 * length and the extra window allowed while a multipacket response is still arriving.
 */
package com.brivibex.dordelix.nexo.ble;

import android.content.Context;
import android.os.Debug;

import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.device.TargetTag;
import com.brivibex.dordelix.nexo.command.NexoCommand;
import com.brivibex.dordelix.nexo.command.NexoConnectDeviceCommand;
import com.brivibex.dordelix.nexo.command.NexoProcedureCommand;
import com.brivibex.dordelix.nexo.error.NexoBleError;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class NexoBleDeviceOperationsExecutor {

    private final Context context;

    private Map<TargetTag, Semaphore> activeWaitSemaphores;
    private Map<TargetTag, ScheduledExecutorService> deviceExecutors;
    private Map<TargetTag, NexoCommand> currentCommands;

    private static NexoBleDeviceOperationsExecutor instance;

    /**
     * Maps a successfully finished command of type C to the caller's result, and may throw to
     * report a failure.
     */
    public interface ResolveCommandCallback <T, C extends NexoCommand> {
        T resolveCommand(C deviceCommand) throws NexoBleError;
    }

    /**
     * Hook run with the waited tag: before the wait the timeout flag is false, and in the final
     * callback it is true when no full release came in time.
     */
    public interface ActiveWaitCallback {
        void execute(TargetTag activeWaitTargetTag, boolean timeout) throws NexoBleError;
    }

    private ActiveWaitCallback timeoutCheckCallback;

    private NexoBleDeviceOperationsExecutor(Context context) {
        // Default final callback for activeWait, exposed through getTimeoutCheckCallback, which
        // turns a timed-out wait into a command state.
        this.timeoutCheckCallback = (tag, timeout) -> this.handleActiveWaitTimeout(tag, timeout);
        this.context = context.getApplicationContext();
        this.activeWaitSemaphores = new ConcurrentHashMap<>();
        this.deviceExecutors = new ConcurrentHashMap<>();
        this.currentCommands = new ConcurrentHashMap<>();
    }

    /**
     * Created on first use with two permits, which is one full release; the lock keeps two threads
     * from installing different semaphores for the same tag.
     */
    private Semaphore getActiveWaitSemaphore(TargetTag target) {
        synchronized (this.activeWaitSemaphores) {
            if (!this.activeWaitSemaphores.containsKey(target)) {
                activeWaitSemaphores.put(target, new Semaphore(2));
            }
            return this.activeWaitSemaphores.get(target);
        }
    }

    public static NexoBleDeviceOperationsExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new NexoBleDeviceOperationsExecutor(context);
        }
        return instance;
    }

    /**
     * Blocks the calling thread until the tag is fully released or the policy's time runs out. The
     * first acquire takes both permits, so a second activeWait on the same tag waits until the
     * first one returns them in the finally block.
     */
    public void activeWait(TargetTag target, ActiveWaitRetryPolicy policy, ActiveWaitCallback onDeviceActiveWait, ActiveWaitCallback onTimeout) throws NexoBleError {
        try {
            getActiveWaitSemaphore(target).acquire(2);
            boolean canAcquire = false;
            while (!canAcquire && policy.canRetry()) {
                // Drops stray permits, such as one left by a partial release after an earlier
                // timeout, so that only releases made after this point can satisfy the wait.
                getActiveWaitSemaphore(target).drainPermits();
                if (onDeviceActiveWait != null) {
                    // Runs after the drain, so a release triggered by the operation itself is
                    // counted.
                    onDeviceActiveWait.execute(target, false);
                }
                NexoCommand currentCommand = getCurrentCommand(target);
                // keep waiting while a multipacket response is still arriving
                do {
                    // Needs two permits: one releaseActiveWaitPartially call is not enough, but
                    // two partial releases or one full release are. The timed wait repeats while
                    // the snapshot command is RECEIVING and changed state less than the
                    // multipacket window ago. With a 10 s wait and a 3 s window, a timeout 1 s
                    // after the last state change waits another 10 s, while one 5 s after it ends
                    // the loop.
                    canAcquire = getActiveWaitSemaphore(target).tryAcquire(2, policy.getWaitTime(), policy.getWaitTimeUnit());
                } while (currentCommand != null && currentCommand.getState() == NexoCommand.NexoCommandState.RECEIVING && (new Date().getTime() - currentCommand.getLastStateChangeTimestamp()) < policy.getWaitTimeUnit().toMillis(policy.getMultipacketWaitTime()));
            }
                // Runs once after the loop, with timeout true when the two permits were never
                // obtained.
                if (onTimeout != null) {
                    onTimeout.execute(target, !canAcquire);
            }
        }
        catch (InterruptedException e) {}
        finally {
            // Returns both permits so the next activeWait on this tag can proceed.
            getActiveWaitSemaphore(target).release(2);
        }
    }

    /**
     * Acts only on a connect command: it marks the command CANCELLED and wakes the waiter, whose
     * resolveCurrentCommandResult then throws PROCEDURE_CANCELLED.
     */
    public void cancelConnectionProcedure(TargetTag target) {
        NexoCommand currentCommand = getCurrentCommand(target);
        if (currentCommand instanceof NexoConnectDeviceCommand) {
            currentCommand.setState(NexoCommand.NexoCommandState.CANCELLED);
            getActiveWaitSemaphore(target).release(2);
        }
    }

    public void cancelCurrentProcedure(TargetTag target) {
        NexoCommand currentCommand = getCurrentCommand(target);
        if (currentCommand instanceof NexoProcedureCommand) {
            currentCommand.setState(NexoCommand.NexoCommandState.CANCELLED);
            getActiveWaitSemaphore(target).release(2);
        }
    }

    /**
     * Wakes a waiter that has no command attached, such as the Bluetooth switch wait; a null tag
     * is ignored.
     */
    public void cancelNonCommandProcedure(TargetTag target) {
        if (target != null) {
            getActiveWaitSemaphore(target).release(2);
        }
    }

    /**
     * Sets SUCCESS before releasing, so the woken waiter sees the final state; the release happens
     * even when no command is set.
     */
    public void finishCurrentCommandSuccesfully(NexoIdentifier identifier) {
        NexoCommand currentCommand = getCurrentCommand(identifier.getTag());
        if (currentCommand != null) {
            currentCommand.setState(NexoCommand.NexoCommandState.SUCCESS);
        }
        releaseActiveWaitFully(identifier.getTag());
    }
    public NexoCommand getCurrentCommand(TargetTag target) {
        return this.currentCommands.get(target);
    }

    /**
     * Creates one single-thread scheduler per tag on first request, so tasks for one tag run one
     * at a time.
     */
    public ScheduledExecutorService getDeviceExecutor(TargetTag target) {
        synchronized (this.deviceExecutors) {
            if (!this.deviceExecutors.containsKey(target)) {
                deviceExecutors.put(target, Executors.newSingleThreadScheduledExecutor());
            }
            return deviceExecutors.get(target);
        }
    }

    public ActiveWaitRetryPolicy getSingleTryPolicy(int timeout) {
        return new ActiveWaitSingleTryPolicy(timeout, timeout, TimeUnit.SECONDS);
    }

    /**
     * Uses the extended timeout for both windows, or the debugging timeout while a debugger is
     * attached.
     */
    public ActiveWaitRetryPolicy getSingleTryTimeoutExtendedPolicy() {
        if (Debug.isDebuggerConnected()) {
            return new ActiveWaitSingleTryPolicy(context.getResources().getInteger(R.integer.BLE_PROCEDURE_DEBUGGING_TIMEOUT_SECONDS), context.getResources().getInteger(R.integer.BLE_PROCEDURE_DEBUGGING_TIMEOUT_SECONDS), TimeUnit.SECONDS);
        } else {
            return new ActiveWaitSingleTryPolicy(context.getResources().getInteger(R.integer.BLE_PROCEDURE_EXTENDED_TIMEOUT_SECONDS), context.getResources().getInteger(R.integer.BLE_PROCEDURE_EXTENDED_TIMEOUT_SECONDS), TimeUnit.SECONDS);
        }
    }

    public ActiveWaitCallback getTimeoutCheckCallback() {
        return timeoutCheckCallback;
    }

    public void releaseActiveWaitFully(TargetTag target) {
        getActiveWaitSemaphore(target).release(2);
    }

    /**
     * Adds one permit; a waiter needs two, so this alone does not end a wait.
     */
    public void releaseActiveWaitPartially(TargetTag target) {
        getActiveWaitSemaphore(target).release(1);
    }

    /**
     * Throws the stored error only for an ERROR command; in every case the command is cleared, so
     * this call consumes it.
     */
    public void resolveCurrentCommandForErrorOnly(TargetTag target) throws NexoBleError {
        try {
            NexoCommand currentCommand = getCurrentCommand(target);
            if (currentCommand != null && currentCommand.getState() == NexoCommand.NexoCommandState.ERROR) {
                throw currentCommand.getError();
            }
        } finally {
            setCurrentCommand(target, null);
        }
    }

    /**
     * No command gives PROCEDURE_CANCELLED, ERROR rethrows the stored error, CANCELLED gives
     * PROCEDURE_CANCELLED, STARTED gives PROCEDURE_INCORRECT_STATE, and any other non-SUCCESS
     * state, or a SUCCESS command of another class, gives UNKNOWN. Only a SUCCESS command of
     * commandClass reaches the resolver.
     */
    public <T, C extends NexoCommand> T resolveCurrentCommandResult(TargetTag target, ResolveCommandCallback<T, C> resolver, Class<C> commandClass) throws NexoBleError {
        NexoCommand currentCommand;
        try {
            currentCommand = getCurrentCommand(target);
            if (currentCommand == null) {
                throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_CANCELLED);
            }
            if (currentCommand.getState() == NexoCommand.NexoCommandState.ERROR) {
                throw currentCommand.getError();
            }
            if (currentCommand.getState() != NexoCommand.NexoCommandState.SUCCESS || !commandClass.isInstance(currentCommand)) {
                if (currentCommand.getState() == NexoCommand.NexoCommandState.CANCELLED) {
                    throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_CANCELLED);
                }
                if (currentCommand.getState() == NexoCommand.NexoCommandState.STARTED) {
                    throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_INCORRECT_STATE);
                }
                throw new NexoBleError(NexoBleError.NexoBleErrorType.UNKNOWN);
            }
            return resolver.resolveCommand(commandClass.cast(currentCommand));
        } finally {
            // Cleared whether a result or an error comes out, so each command is resolved only
            // once.
            setCurrentCommand(target, null);
        }
    }

    /**
     * A null command removes the entry, since ConcurrentHashMap does not accept null values.
     */
    public void setCurrentCommand(TargetTag target, NexoCommand command) {
        if (command == null) {
            currentCommands.remove(target);
        } else {
            currentCommands.put(target, command);
        }
    }

    /**
     * Only a timed-out wait with a command changes anything. A multipacket procedure is then
     * marked SUCCESS and given one permit. Any other command becomes ERROR, holding a TIMEOUT
     * error that the resolve methods rethrow.
     */
    private void handleActiveWaitTimeout(TargetTag target, boolean timeout) throws NexoBleError {
        NexoCommand currentCommand = getCurrentCommand(target);
        if (timeout && currentCommand != null) {
            if (currentCommand instanceof NexoProcedureCommand && ((NexoProcedureCommand) currentCommand).isMultipacketResponse()) {
                currentCommand.setState(NexoCommand.NexoCommandState.SUCCESS);
                // This permit outlives the wait; the drain at the next activeWait on this tag
                // removes it.
                releaseActiveWaitPartially(target);
            } else {
                currentCommand.setState(NexoCommand.NexoCommandState.ERROR);
                currentCommand.setError(new NexoBleError(NexoBleError.NexoBleErrorType.TIMEOUT));
            }
        }
    }

    /**
     * Outside debugging, the base timeout bounds the wait and the short timeout bounds the
     * multipacket window.
     */
    public ActiveWaitRetryPolicy getSingleTryPolicy() {
        if (Debug.isDebuggerConnected()) {
            return new ActiveWaitSingleTryPolicy(context.getResources().getInteger(R.integer.BLE_PROCEDURE_DEBUGGING_TIMEOUT_SECONDS), context.getResources().getInteger(R.integer.BLE_PROCEDURE_DEBUGGING_TIMEOUT_SECONDS), TimeUnit.SECONDS);
        } else {
            return new ActiveWaitSingleTryPolicy(context.getResources().getInteger(R.integer.BLE_PROCEDURE_BASE_TIMEOUT_SECONDS), context.getResources().getInteger(R.integer.BLE_PROCEDURE_SHORT_TIMEOUT_SECONDS), TimeUnit.SECONDS);
        }
    }

    public interface ActiveWaitRetryPolicy {

        boolean canRetry();

        int getMultipacketWaitTime();

        int getWaitTime();

        TimeUnit getWaitTimeUnit();

    }

    /**
     * Allows one attempt per instance, so each activeWait needs a fresh policy.
     */
    public static class ActiveWaitSingleTryPolicy implements ActiveWaitRetryPolicy {

        private final int waitTime;
        private final int multipacketWaitTime;
        private final TimeUnit waitTimeUnit;
        private boolean retryAvailable;

        public ActiveWaitSingleTryPolicy(int waitTime, int multipacketWaitTime, TimeUnit waitTimeUnit) {
            this.retryAvailable = true;
            this.waitTime = waitTime;
            this.multipacketWaitTime = multipacketWaitTime;
            this.waitTimeUnit = waitTimeUnit;
        }

        @Override
        public boolean canRetry() {
            if (retryAvailable) {
                retryAvailable = false;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int getMultipacketWaitTime() {
            return multipacketWaitTime;
        }

        @Override
        public int getWaitTime() {
            return waitTime;
        }

        @Override
        public TimeUnit getWaitTimeUnit() {
            return waitTimeUnit;
        }
    }
}
