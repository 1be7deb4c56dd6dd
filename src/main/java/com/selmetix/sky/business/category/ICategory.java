/*
 * Declares the category query that CategoryBo implements: codes go in, an IntegerToken is
 * returned, and CategoryResponse results reach the listener.
 */
package com.selmetix.sky.business.category;

import com.selmetix.sky.protocol.impl.BaseRequestObjectListener;
import com.selmetix.sky.protocol.interf.IBaseBo;
import com.selmetix.sky.protocol.model.IntegerToken;

public interface ICategory extends IBaseBo {
    IntegerToken queryCategory(String[] windCode, BaseRequestObjectListener<CategoryResponse> listener);
}
