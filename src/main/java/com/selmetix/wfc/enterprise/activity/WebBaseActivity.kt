/*
 * Abstract BaseActivity subclass that adds nothing; MainActivity extends it.
 */
package com.selmetix.wfc.enterprise.activity

abstract class WebBaseActivity : BaseActivity()
