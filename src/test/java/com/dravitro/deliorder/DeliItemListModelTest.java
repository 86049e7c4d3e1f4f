/*
 * Checks that a deli item with cut, weight and quantity lists comes back equal after being written
 * to a Parcel and read from it again.
 */
package com.dravitro.deliorder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import com.dravitro.deliorder.models.DeliItemCutModel;
import com.dravitro.deliorder.models.DeliItemListModel;
import com.dravitro.deliorder.models.DeliItemQuantityModel;
import com.dravitro.deliorder.models.DeliItemWeightModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeliItemListModelTest {

    /** ItemDetailsActivity receives the item through a Parcel: its cut, weight and quantity steps must survive it. */
    @Test
    public void itemWithStepsSurvivesParcel() {
        DeliItemListModel item = new DeliItemListModel(7, 123456789012L, null, 4011, "Deli", "Turkey breast",
                9.99f, null, null, null, 1, null,
                new ArrayList<>(Arrays.asList(new DeliItemCutModel(1, "Thin", 1), new DeliItemCutModel(2, "Thick", 2))),
                new ArrayList<>(Arrays.asList(new DeliItemWeightModel(1, 0.5f, "1/2 lb", 1))),
                new ArrayList<>(Arrays.asList(new DeliItemQuantityModel(1, 2, 1))),
                null, "3", "12", "http://127.0.0.1/img.png");
        Parcel parcel = Parcel.obtain();
        // Writing leaves the position at the end of the data.
        item.writeToParcel(parcel, 0);
        // Rewinds to the start; without it the read would begin at the end and return no data.
        parcel.setDataPosition(0);
        DeliItemListModel copy = DeliItemListModel.CREATOR.createFromParcel(parcel);
        // Equality here relies on DeliItemListModel's equals comparing the step lists as well.
        assertEquals(item, copy);
    }
}
