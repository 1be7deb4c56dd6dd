/*
 * An empty class whose only role is to implement ActionMarker.
 */
package com.selmetix.sky.utils;

import app.listener.ActionMarker;

public class Threading implements ActionMarker {
}
