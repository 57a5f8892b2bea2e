/*
 * Callback that passes one PendingUserModel for its listener to remove.
 */
package com.interfaces;

import com.model.PendingUserModel;

public interface PendingUserInterface {
    public void removeUser(PendingUserModel pendingUserModel);
}
