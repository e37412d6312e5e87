// Stand-in for the core SDK's MRGSUsers (the core SDK can't be had here): the current user's id,
// which the host app sets.
package ru.pelraro.mrgservice;

public class MRGSUsers {
    private static final MRGSUsers INSTANCE = new MRGSUsers();
    private String currentUserId;

    public static MRGSUsers instance() {
        return INSTANCE;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }
}
