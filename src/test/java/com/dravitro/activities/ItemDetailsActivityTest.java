/*
 * Opens the deli item details screen under Robolectric with a DeliItemListModel passed as the
 * DELI_ITEM_DATA extra, then taps the screen's steppers and reads the labels back. item builds one
 * fixed turkey item whose cut and weight lists are the only parts that vary. open starts the
 * screen and idles the looper, and click taps a button and returns a label's text once the looper
 * has run.
 */
package com.dravitro.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravitro.deliorder.models.DeliItemCutModel;
import com.dravitro.deliorder.models.DeliItemListModel;
import com.dravitro.deliorder.models.DeliItemWeightModel;
import com.dravitro.util.AppController;
import com.squareup.picasso.PicassoProvider;
import com.telrovan.mcscan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * AppController is named as the application, so the activity runs inside the app's own application
 * class rather than Robolectric's default one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class ItemDetailsActivityTest {

    /**
     * Everything but the cuts and weights is fixed. The $7.99/lb. shown later comes from the 7.99f
     * argument, not from 9.99f.
     */
    private static DeliItemListModel item(ArrayList<DeliItemCutModel> cuts, ArrayList<DeliItemWeightModel> weights) {
        return new DeliItemListModel(101, 20010100000L, 0, 101, "Hillside", "Oven Roasted Turkey Breast",
                9.99f, 7.99f, 20f, 1, 1, "deli-101.png", cuts, weights, new ArrayList<>(), new ArrayList<>(), "1", "11",
                "http://127.0.0.1:1/images/deli-101.png");
    }

    private static ItemDetailsActivity open(DeliItemListModel item) {
        // Picasso takes its context from its provider, which Robolectric does not start by itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemDetailsActivity.class)
                .putExtra("DELI_ITEM_DATA", item);
        ItemDetailsActivity activity = Robolectric.buildActivity(ItemDetailsActivity.class, intent).setup().get();
        // Idling runs anything the screen posted while starting before the caller reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Taps the button, runs the looper so the click's effects land, then reads the label. The
     * button and the label can be the same view, as with the add-to-basket button, whose own text
     * changes.
     */
    private static String click(ItemDetailsActivity activity, int button, int label) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(label)).getText().toString();
    }

    /** A deli item opens with its name and price; cut and weight step through their lists in display order and stop at both ends. */
    @Test
    public void stepsCutAndWeightInOrder() {
        // Cuts are given out of order as 3, 1, 2 and weights as 2, 1. The screen orders them by
        // their numbers: 1 Thin, 2 Regular, 3 Thick, then 1/4 lb and 1/2 lb.
        ItemDetailsActivity activity = open(item(
                new ArrayList<>(Arrays.asList(new DeliItemCutModel(3, "Thick", 3), new DeliItemCutModel(1, "Thin", 1), new DeliItemCutModel(2, "Regular", 2))),
                new ArrayList<>(Arrays.asList(new DeliItemWeightModel(2, 0.5f, "1/2 lb", 2), new DeliItemWeightModel(1, 0.25f, "1/4 lb", 1)))));

        assertEquals("Oven Roasted Turkey Breast", ((TextView) activity.findViewById(R.id.tv_item_name)).getText().toString());
        assertEquals("$7.99/lb.", ((TextView) activity.findViewById(R.id.tv_item_price)).getText().toString());
        // The first cut after ordering is shown before any tap.
        assertEquals("Thin", ((TextView) activity.findViewById(R.id.tv_item_weight_type_name)).getText().toString());
        // Minus at the first entry stays on Thin instead of wrapping to Thick.
        assertEquals("Thin", click(activity, R.id.iv_item_weight_type_minus, R.id.tv_item_weight_type_name));
        assertEquals("Regular", click(activity, R.id.iv_item_weight_type_plus, R.id.tv_item_weight_type_name));
        assertEquals("Thick", click(activity, R.id.iv_item_weight_type_plus, R.id.tv_item_weight_type_name));
        // Plus at the last entry stays on Thick.
        assertEquals("Thick", click(activity, R.id.iv_item_weight_type_plus, R.id.tv_item_weight_type_name));
        assertEquals("Regular", click(activity, R.id.iv_item_weight_type_minus, R.id.tv_item_weight_type_name));

        assertEquals("1/4 lb", ((TextView) activity.findViewById(R.id.tv_item_weight_name)).getText().toString());
        assertEquals("1/2 lb", click(activity, R.id.iv_item_weight_plus, R.id.tv_item_weight_name));
        // With two weights, one plus reaches the end and a second plus changes nothing.
        assertEquals("1/2 lb", click(activity, R.id.iv_item_weight_plus, R.id.tv_item_weight_name));
        assertEquals("1/4 lb", click(activity, R.id.iv_item_weight_minus, R.id.tv_item_weight_name));

        // The add button's own text becomes Added! after the tap.
        assertEquals("Added!", click(activity, R.id.btn_add_to_basket, R.id.btn_add_to_basket));
    }

    /** An item without cuts or weights keeps those rows' space but hides them. */
    @Test
    public void itemWithoutStepsHidesTheirRows() {
        // An empty cut list and a null weight list both have to be handled without the screen
        // failing to open.
        ItemDetailsActivity activity = open(item(new ArrayList<>(), null));

        // The exact constant is compared, so rows that were hidden with GONE would fail this
        // check.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cl_item_weight_type_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cl_item_weight_layout).getVisibility());
    }
}
