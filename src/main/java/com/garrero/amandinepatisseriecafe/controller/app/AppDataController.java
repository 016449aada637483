/*
 * Holds the one shared list of restaurants downloaded from the server and the index of the
 * selected one. Time-window queries go to the selected restaurant, with the order type forced by
 * what it offers and otherwise taken from the shopping cart. justOpened is a static flag that
 * callers set and read.
 */
package com.garrero.amandinepatisseriecafe.controller.app;

import android.content.Context;

import com.garrero.amandinepatisseriecafe.controller.network.GarreroConnectionController;
import com.garrero.amandinepatisseriecafe.model.CNOrderType;
import com.garrero.amandinepatisseriecafe.model.CNRestaurant;
import com.garrero.amandinepatisseriecafe.model.CNTimeWindow;
import com.garrero.amandinepatisseriecafe.util.OnTaskCompleted;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The restaurants from the server and which one is selected. */
public class AppDataController {

    private static final AppDataController instance = new AppDataController();
    private static boolean justOpened;

    /**
     * Starts empty, so before the first download getSelectedRestaurant returns null and the
     * methods that call through it throw.
     */
    private CNRestaurant[] restaurants = new CNRestaurant[0];
    /**
     * Not checked when set; readers compare it with the array length instead.
     */
    private int selected;

    public static AppDataController getInstance() {
        return instance;
    }

    public static void setJustOpened(boolean opened) {
        justOpened = opened;
    }

    public static boolean isJustOpened() {
        return justOpened;
    }

    /** Loads the restaurants; the selection falls back to the first when out of range. */
    public void downloadRestaurants(OnTaskCompleted callback) {
        GarreroConnectionController.getInstance().send("GET", "restaurants", null, new GarreroConnectionController.Answer() {
            @Override
            public void onAnswer(int code, JSONObject answer) throws JSONException {
                JSONArray list = answer.getJSONArray("restaurants");
                CNRestaurant[] loaded = new CNRestaurant[list.length()];
                for (int i = 0; i < loaded.length; i++) {
                    loaded[i] = new CNRestaurant(list.getJSONObject(i));
                }
                // The new array replaces the old one only after every entry has parsed. A bad
                // entry throws, keeps the previous list and reports SERVER_ERROR.
                restaurants = loaded;
                // E.g. a selection of 3 with two new restaurants falls back to 0. An empty list
                // also gives 0, and getSelectedRestaurant then returns null.
                if (selected >= loaded.length) {
                    selected = 0;
                }
            }
        }, callback);
    }

    public int getRestaurantCount() {
        return restaurants.length;
    }

    public CNRestaurant[] getRestaurants() {
        // Returns the stored array itself, so writes by a caller change this list.
        return restaurants;
    }

    /** The selected restaurant, or null when there is none. */
    public CNRestaurant getSelectedRestaurant() {
        return selected < restaurants.length ? restaurants[selected] : null;
    }

    public int getCurrentSelectedRestaurantIndex() {
        return selected;
    }

    public void setCurrentSelectedRestaurantIndex(int index) {
        // No range check: an index past the end makes getSelectedRestaurant return null until a
        // download resets it.
        selected = index;
    }

    public String[] getLocationNames() {
        String[] names = new String[restaurants.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = restaurants[i].getName();
        }
        return names;
    }

    public boolean hasDelivery() {
        return getSelectedRestaurant().hasDelivery();
    }

    public boolean isDeliveryOnly() {
        // Any value above zero counts, while hasDelivery accepts only exactly 1.
        return getSelectedRestaurant().getDeliveryOnly() > 0;
    }

    /** NOW while the selected restaurant is open for the order type, else LATER at its next opening. */
    public CNTimeWindow getNearestRelevantTimeWindow(Context context) {
        // Null comes back when the restaurant has no opening for the order type in the coming
        // week.
        return getSelectedRestaurant().getNearestTimeWindow(orderType());
    }

    /** Keeps last when it is a coming LATER window the order type allows, else the nearest. */
    public CNTimeWindow getNearestRelevantTimeWindow(Context context, CNTimeWindow last) {
        // Only a future LATER window is kept: a choice of 18:00 made at 17:00 survives while the
        // restaurant is open at 18:00 for the order type. A NOW window, a past start, or hours
        // that no longer cover it give the nearest window instead.
        if (last != null && last.getRelivance() == CNTimeWindow.Relivance.LATER
                && last.getStartDate().getTime() > System.currentTimeMillis()
                && getSelectedRestaurant().isOpenAt(orderType(), last.getStartDate().getTime())) {
            return last;
        }
        return getNearestRelevantTimeWindow(context);
    }

    /** The coming 30-minute LATER windows of the selected restaurant for the order type. */
    public CNTimeWindow[] getComingTimeWindows() {
        return getSelectedRestaurant().getComingTimeWindows(orderType());
    }

    /** The cart's order type, or the only one the selected restaurant offers. */
    private CNOrderType orderType() {
        // No delivery forces PICK_UP even when the cart says DELIVERY, and delivery-only forces
        // DELIVERY. Only a restaurant offering both lets the cart decide.
        return !hasDelivery() ? CNOrderType.PICK_UP : isDeliveryOnly() ? CNOrderType.DELIVERY
                : AppShoppingCartController.getInstance().getOrderType();
    }
}
