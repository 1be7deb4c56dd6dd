/*
 * Declares an empty public class with no fields or methods.
 */
package com.selmetix.wfc.enterprise.services;

public class DownLoadAPKService{
}
