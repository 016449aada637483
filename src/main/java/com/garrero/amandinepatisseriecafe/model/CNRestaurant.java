/*
 * Builds an immutable restaurant from the server's JSON and answers time questions against its
 * weekly hours. Hours are kept per weekday as opening and closing minutes after midnight, in one
 * table for pickup and one for delivery. The order type picks the table, and each day's minutes
 * are turned into instants in the device's time zone. From these come whether it is open at an
 * instant, the nearest window to order in, and the list of 30-minute slots.
 */
package com.garrero.amandinepatisseriecafe.model;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** A restaurant from the server, with its opening hours per order type. */
public class CNRestaurant {

    /**
     * 30 × 60000 = 1800000 ms, the length of each listed slot and of the LATER window from
     * getNearestTimeWindow.
     */
    private static final long SLOT_MS = 30 * 60000L;

    private final int id;
    private final String name;
    private final String phone;
    private final CNRestaurantAddress address;
    private final int delivery;
    private final int deliveryOnly;
    private final double[] deliveryArea;
    /**
     * Seven entries, Sunday at 0 to Saturday at 6. Each is {open, close} in minutes after
     * midnight, or null when closed that day.
     */
    private final int[][] pickupHours;
    private final int[][] deliveryHours;

    /** Reads the server's restaurant object. */
    public CNRestaurant(JSONObject json) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
        phone = json.optString("phone");
        address = new CNRestaurantAddress(json.getJSONObject("address"));
        delivery = json.optInt("delivery");
        deliveryOnly = json.optInt("delivery_only");
        // A missing delivery_area leaves deliveryArea null; otherwise its numbers are copied in
        // order.
        JSONArray area = json.optJSONArray("delivery_area");
        deliveryArea = area == null ? null : new double[area.length()];
        for (int i = 0; area != null && i < area.length(); i++) {
            deliveryArea[i] = area.getDouble(i);
        }
        // Both pickup and delivery arrays are required; a missing one throws and no restaurant is
        // built.
        JSONObject hours = json.getJSONObject("hours");
        pickupHours = readHours(hours.getJSONArray("pickup"));
        deliveryHours = readHours(hours.getJSONArray("delivery"));
    }

    private static int[][] readHours(JSONArray week) throws JSONException {
        int[][] hours = new int[7][];
        for (int i = 0; i < 7; i++) {
            // A null entry or one past the array's end gives null, marking that weekday closed;
            // e.g. [540, 1020] is 9:00 to 17:00.
            JSONArray day = week.optJSONArray(i);
            if (day != null) {
                hours[i] = new int[] {day.getInt(0), day.getInt(1)};
            }
        }
        return hours;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public CNRestaurantAddress getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return address.getLatLng();
    }

    public boolean hasDelivery() {
        return delivery == 1;
    }

    /** 1 when the restaurant only delivers, else 0. */
    public int getDeliveryOnly() {
        return deliveryOnly;
    }

    /** The delivery zone: [1, radius miles, lat, lng] or [2, lat, lng, lat, lng, ...]; null without delivery. */
    public double[] getDeliveryOnlyArray() {
        return deliveryArea;
    }

    /** True when the restaurant is open for the order type at that instant. */
    public boolean isOpenAt(CNOrderType type, long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int[] day = hoursOn(type, c);
        // Opening is inclusive and closing exclusive: with [540, 1020], 8:59 is closed, 9:00 is
        // open and 17:00 is closed.
        int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        return day != null && minute >= day[0] && minute < day[1];
    }

    /** NOW until closing while open, else LATER at the next opening within 7 days; null when none. */
    public CNTimeWindow getNearestTimeWindow(CNOrderType type) {
        long now = System.currentTimeMillis();
        // Eight days, today through the same weekday next week, so a restaurant open only on
        // today's weekday and already closed today still finds next week's opening.
        for (int days = 0; days <= 7; days++) {
            long[] hours = openingHours(type, days);
            if (hours != null && hours[1] > now) {
                // E.g. at 14:00 with hours 9:00 to 17:00 this gives a NOW window of 14:00–17:00,
                // and at 8:00 a LATER window of 9:00–9:30. A day whose closing has passed is
                // skipped.
                return hours[0] <= now ? new CNTimeWindow(now, hours[1]) : new CNTimeWindow(hours[0], hours[0] + SLOT_MS);
            }
        }
        return null;
    }

    /** The coming 30-minute LATER windows for the order type over the next 7 days. */
    public CNTimeWindow[] getComingTimeWindows(CNOrderType type) {
        long now = System.currentTimeMillis();
        List<CNTimeWindow> windows = new ArrayList<CNTimeWindow>();
        // Covers today and the six following days.
        for (int days = 0; days < 7; days++) {
            long[] hours = openingHours(type, days);
            // Slots start at opening and step by 30 minutes, with the last cut at closing: hours
            // of 9:00 to 10:45 give 9:00, 9:30, 10:00 and 10:30–10:45.
            for (long t = hours == null ? 0 : hours[0]; hours != null && t < hours[1]; t += SLOT_MS) {
                // Only slots starting strictly after now are kept, so the one in progress is
                // dropped; at 9:40 the first kept slot is 10:00.
                if (t > now) {
                    windows.add(new CNTimeWindow(t, Math.min(t + SLOT_MS, hours[1])));
                }
            }
        }
        return windows.toArray(new CNTimeWindow[windows.size()]);
    }

    /** Opening and closing instants of the day that many days from today (device time zone), or null when closed. */
    private long[] openingHours(CNOrderType type, int daysAhead) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(System.currentTimeMillis());
        // Adding to DAY_OF_YEAR rolls over the year, so 28 December plus 7 days is 4 January.
        day.add(Calendar.DAY_OF_YEAR, daysAhead);
        int[] hours = hoursOn(type, day);
        return hours == null ? null : new long[] {atMinute(day, hours[0]), atMinute(day, hours[1])};
    }

    /** The [open, close] minutes of that day's weekday for the order type, or null when closed. */
    private int[] hoursOn(CNOrderType type, Calendar day) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one.
        return (type == CNOrderType.DELIVERY ? deliveryHours : pickupHours)[day.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static long atMinute(Calendar day, int minute) {
        // Cloning keeps the caller's day unchanged. Only the time of day is replaced, so the
        // instant follows that date's time zone offset; e.g. 1020 becomes 17:00:00.000.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, minute / 60);
        c.set(Calendar.MINUTE, minute % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
