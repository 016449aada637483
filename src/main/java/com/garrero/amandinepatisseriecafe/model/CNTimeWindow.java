/*
 * Stores one span of time as two epoch-millisecond instants. It labels the span NOW or LATER
 * against the clock when built and when updateContext is called, never on its own afterwards.
 * Display helpers work from the preferred date, giving a day word and a US-style clock time. Only
 * start and end are parcelled; the label is worked out again when the copy is created.
 */
package com.garrero.amandinepatisseriecafe.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** A span of time to order for: NOW while the clock is inside it, else LATER. */
public class CNTimeWindow implements Parcelable {

    public enum Relivance { NOW, LATER }

    private final long start;
    private final long end;
    /**
     * Only updateContext changes it, so a window built earlier can still say LATER after its start
     * has passed.
     */
    private Relivance relivance;

    /** From start (inclusive) to end (exclusive), in epoch milliseconds. */
    public CNTimeWindow(long start, long end) {
        this.start = start;
        this.end = end;
        updateContext();
    }

    /** Sets the relevance again against the clock. */
    public void updateContext() {
        long now = System.currentTimeMillis();
        // E.g. a 9:00–9:30 window is NOW from 9:00 up to but not including 9:30, and LATER both
        // before and after.
        relivance = now >= start && now < end ? Relivance.NOW : Relivance.LATER;
    }

    public Relivance getRelivance() {
        return relivance;
    }

    public Date getStartDate() {
        return new Date(start);
    }

    /** The start, or now when the window has already begun. */
    public Date getPreferredDate() {
        return new Date(Math.max(start, System.currentTimeMillis()));
    }

    /** "Today", "Tomorrow" or the weekday of the preferred date. */
    public String getTimeContext() {
        // Locale.US keeps weekday names in English, e.g. "Friday", matching the fixed English
        // words.
        return isToday() ? "Today" : isTomorrow() ? "Tomorrow" : new SimpleDateFormat("EEEE", Locale.US).format(getPreferredDate());
    }

    public boolean isToday() {
        return isDaysAhead(0);
    }

    public boolean isTomorrow() {
        return isDaysAhead(1);
    }

    private boolean isDaysAhead(int days) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(System.currentTimeMillis());
        day.add(Calendar.DAY_OF_YEAR, days);
        Calendar preferred = Calendar.getInstance();
        preferred.setTime(getPreferredDate());
        // Comparing year plus day of year handles year ends: on 31 December, a date on 1 January
        // counts as tomorrow.
        return day.get(Calendar.YEAR) == preferred.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == preferred.get(Calendar.DAY_OF_YEAR);
    }

    /** The time of the preferred date, e.g. "5:30 PM". */
    @Override
    public String toString() {
        return new SimpleDateFormat("h:mm a", Locale.US).format(getPreferredDate());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // createFromParcel must read the two values back in this same order.
        out.writeLong(start);
        out.writeLong(end);
    }

    public static final Parcelable.Creator<CNTimeWindow> CREATOR = new Parcelable.Creator<CNTimeWindow>() {
        @Override
        public CNTimeWindow createFromParcel(Parcel in) {
            return new CNTimeWindow(in.readLong(), in.readLong());
        }

        @Override
        public CNTimeWindow[] newArray(int size) {
            return new CNTimeWindow[size];
        }
    };
}
