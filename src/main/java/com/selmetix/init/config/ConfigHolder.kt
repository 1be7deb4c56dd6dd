/*
 * Pairs a listener with a Lifecycle; BaseConfig.addListener passes on the wrapped value.
 */
package com.selmetix.init.config

import androidx.lifecycle.Lifecycle
import com.selmetix.init.component.LifecycleHolder

class ConfigHolder<T : ConfigNotifyListener>(cycle: Lifecycle, value: T) :
    LifecycleHolder<T>(cycle, value), ConfigNotifyListener
