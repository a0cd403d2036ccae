package com.melretia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HarnessTest {

    @Test
    public void manifestAndResourcesResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.melretia.main", context.getPackageName());
        View view = LayoutInflater.from(context).inflate(R.layout.command_result_dialog, null);
        assertNotNull(view.findViewById(R.id.main_activity_devicelist));
        assertNotNull(view.findViewById(R.id.title_txt));
    }
}
