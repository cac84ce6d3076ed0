/*
 * Receives a status code with a message, or a filled CardData on success.
 */
package com.huawei.idcard;

public interface IdCardCallback {
    public void onStatusChanged(int status, String text);
    public void onCardRead(CardData cardData);
}
