/*
 * Translates category names and .BJ symbols into negative category codes, and tests flag values
 * against a fixed set.
 */
package app.quote.util;

import com.selmetix.sky.business.model.CategoryData;

import java.util.Arrays;

public class ContractCodes {

	static {
		Arrays.asList("CU", "AL", "ZN", "PB", "NI", "SN", "RB", "AU", "AG");
		Arrays.asList("CUFI.WI", "ALFI.WI", "ZNFI.WI", "PBFI.WI", "NIFI.WI", "SNFI.WI", "RBFI.WI");
	}
	
	/**
	 * Matches exact strings only, with no trimming; null, empty and any unlisted name all return
	 * -99.
	 */
	public static final int getCategoryCode(String initCommCode){
	    if(initCommCode == null || initCommCode.equals("")){
	    	return -99;
	    }
	    if(initCommCode.equals("银行间信用债")){		
	        return -2;
	    }else  if(initCommCode.equals("银行间利率债")){		
	        return -3;
	    }else  if(initCommCode.equals("交易所信用债")){		
	        return -4;
	    }else  if(initCommCode.equals("交易所利率债")){		
	        return -5;
	    }else  if(initCommCode.equals("可转债")){		
	        return -6;
	    }else  if(initCommCode.equals("银行间利率")){		
	        return -7;
	    }else  if(initCommCode.equals("交易所利率")){		
	        return -8;
	    }else  if(initCommCode.equals("利率指标")){		
	        return -9;
	    }else{
	    	return -99;
	    }
	}
	
	public static final Byte getBjCategoryCode(String symbol, CategoryData stock){
		if(stock != null && symbol != null ){
			// The suffix test is case-insensitive. Catalog types 4 or 10 give -5, and 5 or 11 give
			// -4, the same codes getCategoryCode gives for 交易所利率债 and 交易所信用债; for example, "x.bj"
			// with type 5 gives -4.
			if(symbol.toUpperCase().endsWith(".BJ")){
				int marketId = stock.getCatalogType();
	        if((marketId == 4) || (marketId ==10)){
	        	return (byte) -5;//交易所利率债
	        }else if((marketId ==5) || (marketId ==11)){
	        	return (byte) -4;//交易所信用债

	        }
			
			}
		}
		return (byte) -99;
	}
	
	/**
	 * True for 4 to 7 and 9 to 11; 8 and every other value is false.
	 */
	public static final boolean isFlagType(int flag){
		return (flag == 4) || (flag == 5) || (flag == 6) || (flag == 7) 
				 || (flag == 9) || (flag == 10) || (flag == 11);
	}
}
