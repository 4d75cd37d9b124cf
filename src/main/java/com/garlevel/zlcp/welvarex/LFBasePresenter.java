/*
 * Declares an empty presenter class with no fields or behaviour.
 */
package com.garlevel.zlcp.welvarex;

public class LFBasePresenter {

}
