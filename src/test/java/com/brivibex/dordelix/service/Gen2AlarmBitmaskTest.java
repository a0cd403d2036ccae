/*
 * Builds a controller configuration holding only an instantaneous alarm bitmask and passes it to
 * refreshAlarms for one controller. It then turns the returned alarms into their wizard types, so
 * each assertion compares a list of wizard types. A user with an email is stored in
 * CredentialsCache before any refresh. The three refreshes run in order on the same controller
 * through the same RepairToolsController instance, so each one starts from the alarms the previous
 * one left.
 */
package com.brivibex.dordelix.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brivibex.dordelix.cloud.CredentialsCache;
import com.brivibex.dordelix.model.AuthenticatedUser;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.repair.RepairAlarm;
import com.brivibex.dordelix.model.repair.RepairGeneratorConstants.WizardType;
import com.brivibex.dordelix.nexo.procedure.NexoControllerConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An EMS3000 reports its active alarms as a bitmask in its configuration; the repair alarms follow
 * it: a set bit raises the alarm, a cleared bit drops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Gen2AlarmBitmaskTest {

    /**
     * The list keeps the order in which refreshAlarms returns the alarms, and the first assertion
     * expects that order to follow ascending bit position.
     */
    private static List<WizardType> alarms(Context context, NexoIdentifier controller, int bitmask) {
        NexoControllerConfiguration.Builder configuration = new NexoControllerConfiguration.Builder();
        configuration.setInstantaneousAlarmBitmask(bitmask);
        List<WizardType> types = new ArrayList<>();
        for (RepairAlarm alarm : RepairToolsController.getInstance(context).getSync().refreshAlarms(controller, configuration.build())) {
            types.add(alarm.getWizardForAlarm());
        }
        return types;
    }

    @Test
    public void bitmaskSetsAndClearsAlarms() {
        Context context = RuntimeEnvironment.getApplication();
        NexoIdentifier controller = new NexoIdentifier("NEXO042BA00000001", "BA00000001");
        // The cached user is taken with getAndLock and handed back with setAndUnlock, so the email
        // is set between the two calls.
        AuthenticatedUser user = CredentialsCache.getInstance(context).getAndLock();
        user.setEmail("tech@nexo.test");
        CredentialsCache.getInstance(context).setAndUnlock(user);

        // bit 0 door failure, bit 2 RSF, bit 7 freeze-up; bits above the known alarms are ignored
        assertEquals(Arrays.asList(WizardType.doorBroken, WizardType.rsf, WizardType.frzup),
                alarms(context, controller, 0b1_1000_0101 | 1 << 12));
        // The first mask, 0b1_1000_0101 | 1 << 12, is 389 + 4096 = 4485, with bits 0, 2, 7, 8 and
        // 12 set, yet only three wizards are expected. Here only bit 2 stays set, so doorBroken
        // and frzup have to go.
        assertEquals(Arrays.asList(WizardType.rsf), alarms(context, controller, 0b100));
        // A zero mask clears every bit, and the list comes back empty.
        assertEquals(Arrays.asList(), alarms(context, controller, 0));
    }
}
