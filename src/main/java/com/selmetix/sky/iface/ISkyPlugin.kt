/*
 * Common base for the plugin interfaces, declaring nothing beyond IData.
 */
package com.selmetix.sky.iface

import com.selmetix.init.iface.IData

interface ISkyPlugin : IData
