/*
 * Holds a single Android Bundle, exposed as a read-only property.
 */
package app.jump

import android.os.Bundle

class BundleHolder(val bundle:Bundle)
