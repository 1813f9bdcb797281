/*
 * An empty request type whose constructors store no state.
 */
package com.dorlelor.adsdk;

public class AdRequest{
    public AdRequest(){
    }

    public AdRequest(AdManager adManager){

    }
}
