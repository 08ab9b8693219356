// Stand-in for JD's Kepler SDK: extra parameters of a page (none are set here).
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
