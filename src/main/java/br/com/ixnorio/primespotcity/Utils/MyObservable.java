/*
 * One shared Observable whose updateWifiStatus marks it changed and then notifies every observer
 * with no argument.
 */
package br.com.ixnorio.primespotcity.Utils;

import java.util.Observable;

public class MyObservable extends Observable {

    private static MyObservable instance = new MyObservable();

    public static MyObservable getInstance(){ return instance; }

    public void updateWifiStatus() {
        setChanged();
        notifyObservers();
    }
}
