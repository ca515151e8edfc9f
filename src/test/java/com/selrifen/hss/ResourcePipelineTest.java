/*
 * Checks that R.string.app_name resolves to the entry named app_name, so R's constants and the
 * packaged resource table agree.
 */
package com.selrifen.hss;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void aaptPackageKeepsTheNumbersOfRJava() {
        assertEquals("app_name",
                RuntimeEnvironment.getApplication().getResources().getResourceEntryName(R.string.app_name));
    }
}
