package com.melretia.main.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.DataBinderMapperImpl;
import com.melretia.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BindingLayoutsTest {

    /**
     * Every layout the mapper knows inflates through DataBindingUtil into its generated Impl, and
     * each view field of the binding (the included toolbar's too) is found in the layout.
     */
    @Test
    public void everyMappedLayoutInflatesIntoItsBinding() throws Exception {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        int count = 0;
        for (Field f : R.layout.class.getFields()) {
            String name = f.getName();
            int layoutId = f.getInt(null);
            if (mapper.getLayoutId("layout/" + name + "_0") != layoutId) {
                continue;
            }
            ViewDataBinding binding;
            if (name.startsWith("activity_")) {
                Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
                activity.setTheme(R.style.AppTheme);
                binding = DataBindingUtil.setContentView(activity, layoutId);
            } else {
                Activity activity = Robolectric.buildActivity(Activity.class).get();
                activity.setTheme(R.style.AppTheme);
                binding = DataBindingUtil.inflate(LayoutInflater.from(activity), layoutId, null, false);
            }
            assertNotNull(name, binding);
            StringBuilder cls = new StringBuilder();
            for (String part : name.split("_")) {
                cls.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
            assertEquals(name, cls + "BindingImpl", binding.getClass().getSimpleName());
            assertFieldsBound(name, binding);
            count++;
        }
        assertEquals(48, count);
    }

    private static void assertFieldsBound(String name, ViewDataBinding binding) throws Exception {
        for (Field field : binding.getClass().getSuperclass().getDeclaredFields()) {
            if (Modifier.isPublic(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())) {
                Object value = field.get(binding);
                assertNotNull(name + "." + field.getName(), value);
                if (value instanceof ViewDataBinding) {
                    assertTrue(name, value instanceof ToolbarBindingImpl);
                    assertFieldsBound("toolbar", (ViewDataBinding) value);
                }
            }
        }
    }
}
