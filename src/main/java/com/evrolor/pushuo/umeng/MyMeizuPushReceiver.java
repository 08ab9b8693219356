/*
 * Subclasses MeizuPushReceiver without overriding anything, so its behaviour stays unchanged.
 */
package com.evrolor.pushuo.umeng;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MyMeizuPushReceiver extends MeizuPushReceiver {
}
