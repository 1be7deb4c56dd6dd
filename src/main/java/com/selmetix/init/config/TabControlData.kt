/*
 * Holds a form key together with its control text.
 */
package com.selmetix.init.config

import com.selmetix.init.iface.IData

class TabControlData(val formKey: String, val controlJson: String) : IData
