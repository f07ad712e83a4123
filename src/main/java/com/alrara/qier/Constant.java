package com.alrara.qier;

public class Constant {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

}
