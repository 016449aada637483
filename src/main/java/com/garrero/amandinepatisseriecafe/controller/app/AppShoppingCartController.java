/*
 * Holds the one shared order in progress: its type, which starts as pickup, and its time window,
 * which stays null until set or picked. Both window methods ask the data controller, so they need
 * restaurants loaded, one selected and the application context set.
 */
package com.garrero.amandinepatisseriecafe.controller.app;

import com.garrero.amandinepatisseriecafe.controller.GarreRoApplication;
import com.garrero.amandinepatisseriecafe.model.CNOrderType;
import com.garrero.amandinepatisseriecafe.model.CNTimeWindow;

/** The order being put together: its type and time window. */
public class AppShoppingCartController {

    private static final AppShoppingCartController instance = new AppShoppingCartController();

    private CNOrderType orderType = CNOrderType.PICK_UP;
    private CNTimeWindow timeWindow;

    public static AppShoppingCartController getInstance() {
        return instance;
    }

    public CNOrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(CNOrderType orderType) {
        this.orderType = orderType;
    }

    public CNTimeWindow getTimeWindow() {
        return timeWindow;
    }

    public void setOrderTimeWindow(CNTimeWindow timeWindow) {
        this.timeWindow = timeWindow;
    }

    /** Keeps the window while the fresh data allows it, else takes the nearest. */
    public void validateTimeWindow() {
        // Passing the current window lets a future LATER choice survive a data refresh. When the
        // restaurant has no coming opening, the window becomes null.
        timeWindow = AppDataController.getInstance().getNearestRelevantTimeWindow(GarreRoApplication.getContext(), timeWindow);
    }

    /** After a change of restaurant: the nearest window of the selected one. */
    public void setToNearestTimeWindowRelativeToSelected() {
        timeWindow = AppDataController.getInstance().getNearestRelevantTimeWindow(GarreRoApplication.getContext());
    }
}
