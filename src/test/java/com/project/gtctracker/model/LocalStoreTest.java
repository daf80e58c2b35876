/*
 * Checks two rules of the stored device table under Robolectric. A refresh copies each stored
 * row's selection and last alarm id into fresh rows, then clears and reinserts the table; a
 * selection survives this only if the stored row was not expired. Deleting or inserting rows by
 * primary key changes only those rows. Both tests build their rows through device().
 */
package com.project.gtctracker.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device table's rules that the device refresh and the device edit rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Every other argument is fixed, so rows differ only in id, name, expire flag and the text
     * built from the id.
     */
    private static DeviceInformation device(int id, String name, boolean expire) {
        return new DeviceInformation(id, 7, name, "", "car", "35" + id, "0912", "", "", "", null, "ff0000",
                null, "", "", 1, 0, "35.7", "51.4", expire, "0", "", "", "", "", true);
    }

    @Test
    public void aSelectionSurvivesTheRefreshOnlyWhileTheDeviceIsNotExpired() {
        DeviceInformation kept = device(1, "kept", false);
        kept.setSelected(true);
        kept.setLastAlarmId(42);
        DeviceInformation expired = device(2, "expired", true);
        expired.setSelected(true);
        // Stored state: id 1 is selected with alarm 42, id 2 is selected but expired, id 3 is
        // unselected, and id 4 is absent.
        DeviceInformation.insert(context, Arrays.asList(kept, expired, device(3, "other", false)));

        // the refresh as the start screen and the main screen do it: carry the stored row's
        // selection (unless expired) and last alarm, then replace the table
        List<DeviceInformation> fresh = new ArrayList<>();
        // Id 4 has no stored row, so the lookup returns null and it keeps its defaults; every
        // fresh row is unexpired, so expiry must be read from the stored row.
        for (int id = 1; id <= 4; id++) {
            DeviceInformation device = device(id, "d" + id, false);
            DeviceInformation stored = DeviceInformation.getDeviceWithId(context, id);
            if (stored != null) {
                device.setLastAlarmId(stored.getLastAlarmId());
                // Trace: id 1 gives true && !false = true; id 2 gives true && !true = false; id 3
                // gives false.
                device.setSelected(stored.getSelected() && !stored.getExpire());
            }
            fresh.add(device);
        }
        // All reads of stored rows come before this, because clear empties the table they are read
        // from.
        DeviceInformation.clear(context);
        DeviceInformation.insert(context, fresh);

        List<DeviceInformation> selected = DeviceInformation.getAllSelectedDevice(context);
        assertEquals(1, selected.size());
        assertEquals(1, selected.get(0).getPkId());
        assertEquals(42, selected.get(0).getLastAlarmId());
        assertEquals(4, DeviceInformation.getAll(context).size());
    }

    @Test
    public void anEditReplacesOnlyItsOwnRow() {
        DeviceInformation.insert(context, Arrays.asList(device(1, "a", false), device(2, "b", false),
                device(3, "c", false)));

        // Id 2 goes through a delete and then an insert, while id 3 is inserted over its existing
        // row; the test expects each to end as one renamed row.
        DeviceInformation.clearWithPk(context, 2);
        DeviceInformation.insert(context, device(2, "b2", false));
        DeviceInformation.insert(context, device(3, "c2", false));

        List<DeviceInformation> all = DeviceInformation.getAll(context);
        assertEquals(3, all.size());
        assertEquals("a", DeviceInformation.getDeviceWithId(context, 1).getDeviceName());
        assertEquals("b2", DeviceInformation.getDeviceWithId(context, 2).getDeviceName());
        assertEquals("c2", DeviceInformation.getDeviceWithId(context, 3).getDeviceName());
        // Id 4 was never inserted, so the lookup is expected to return null.
        assertNull(DeviceInformation.getDeviceWithId(context, 4));
    }
}
