/*
 * Maps long positions to strings in a lazily created HashMap; CosmosResultSet.getDict uses a dict
 * field's stored integer as the key.
 */
package com.selmetix.cosmos.tbapi2.impl;

import java.util.HashMap;

public class TableDict {
	private HashMap<Long, String> DictMap; 
	
    public String getDictValue(long position)
    {
    	// Returns null when nothing has been set or the key is absent; setting the same position
    	// again replaces its value.
    	if ( DictMap == null ||DictMap.isEmpty() )
    		return null;
        return DictMap.get(Long.valueOf(position));
    }
    
    public void setDict(long position, String value)
    {
    	if ( DictMap == null ) {
    		DictMap = new HashMap<Long,String>();
    		DictMap.put(position, value);
    	}
    	else
    		DictMap.put(position, value);
    }
}
