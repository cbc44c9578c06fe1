// Stand-in for the MoEngage SDK: the data centres the app can name.
package com.moengage.core;

public enum DataCenter { DATA_CENTER_1, DATA_CENTER_2, DATA_CENTER_3, DATA_CENTER_4 }
