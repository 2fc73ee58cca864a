/*
 * Checks that a number is eleven digits beginning with 1, and converts such numbers to short
 * letter codes and back. Encoding drops the leading 1 and splits the other ten digits into five
 * pairs. Each pair becomes one letter, and pairs above 51 are stored as 100 minus the pair. A
 * sixth letter holds five flag bits that say which pairs were kept unchanged. getcode and decode
 * handle two numbers as one 12-letter code, while getOnecode and decodeOne handle one number as
 * six letters.
 */
package miriren.groups.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * 号码编密类
 */
public class MoblieEncode {
	/**
	 * 判断号码的合法性
	 * @return
	 */
	public static boolean checkmobile(String mobile){
		 // Only one prefix is removed: a leading plus sign, or else a leading 86. The change
		 // applies to this local copy only, not to the caller's string.
		 boolean result = false;//验证号码的合法性
		 //去+ 86
		 if(mobile.startsWith("+"))
			 mobile = mobile.substring(1, mobile.length());
		 else if(mobile.startsWith("86"))
			 mobile = mobile.substring(2,mobile.length());
		 
		 // The pattern allows leading hyphens followed by digits. With the start-with-1 and
		 // length-11 tests, '8613900001234' passes once its 86 is removed.
		 Pattern p=Pattern.compile("-*\\d*");
		 Matcher m=p.matcher(mobile);
	 	 if(mobile.startsWith("1") && m.matches() && mobile.length() == 11){
	 		 result = true;
	 	 }
	     return result;
	}
	 /**
	  * 把0-51编码为一个字母，超出范围时为'A'
	* @param nCode: 0-51
	 */
	 public static char EncodeChar( int nCode)
	 {
	     // Starting at 'A' means any code outside 0-51 falls through the switch and still yields
	     // 'A'. Codes 0-25 map to A-Z and 26-51 to a-z, so 12 gives 'M' and 31 gives 'f'.
	     char chRlt='A';
	     switch(nCode)
	     {
			case 0: chRlt = 'A'; break;
			case 1: chRlt = 'B'; break;
			case 2: chRlt = 'C'; break;
			case 3: chRlt = 'D'; break;
			case 4: chRlt = 'E'; break;
			case 5: chRlt = 'F'; break;
			case 6: chRlt = 'G'; break;
			case 7: chRlt = 'H'; break;
			case 8: chRlt = 'I'; break;
			case 9: chRlt = 'J'; break;
			case 10: chRlt = 'K'; break;
			case 11: chRlt = 'L'; break;
			case 12: chRlt = 'M'; break;
			case 13: chRlt = 'N'; break;
			case 14: chRlt = 'O'; break;
			case 15: chRlt = 'P'; break;
			case 16: chRlt = 'Q'; break;
			case 17: chRlt = 'R'; break;
			case 18: chRlt = 'S'; break;
			case 19: chRlt = 'T'; break;
			case 20: chRlt = 'U'; break;
			case 21: chRlt = 'V'; break;
			case 22: chRlt = 'W'; break;
			case 23: chRlt = 'X'; break;
			case 24: chRlt = 'Y'; break;
			case 25: chRlt = 'Z'; break;
			case 26: chRlt = 'a'; break;
			case 27: chRlt = 'b'; break;
			case 28: chRlt = 'c'; break;
			case 29: chRlt = 'd'; break;
			case 30: chRlt = 'e'; break;
			case 31: chRlt = 'f'; break;
			case 32: chRlt = 'g'; break;
			case 33: chRlt = 'h'; break;
			case 34: chRlt = 'i'; break;
			case 35: chRlt = 'j'; break;
			case 36: chRlt = 'k'; break;
			case 37: chRlt = 'l'; break;
			case 38: chRlt = 'm'; break;
			case 39: chRlt = 'n'; break;
			case 40: chRlt = 'o'; break;
			case 41: chRlt = 'p'; break;
			case 42: chRlt = 'q'; break;
			case 43: chRlt = 'r'; break;
			case 44: chRlt = 's'; break;
			case 45: chRlt = 't'; break;
			case 46: chRlt = 'u'; break;
			case 47: chRlt = 'v'; break;
			case 48: chRlt = 'w'; break;
			case 49: chRlt = 'x'; break;
			case 50: chRlt = 'y'; break;
			case 51: chRlt = 'z'; break;
	     }
	     return chRlt;
	 }
	 /**
	  * 把一个字母解码为0-51
	 * @param chKey
	 * @param bSort 为false时返回100减去解码值
	 */
	public static int DecodeChar(char chKey, boolean bSort)
	 {
	     // A character outside A-Z and a-z leaves 0 here, so it decodes the same as 'A'.
	     int nRlt=0;
	     switch(chKey)
	     {
	     case 'A': nRlt = 0; break;
	     case 'B': nRlt = 1; break;
	     case 'C': nRlt = 2; break;
	     case 'D': nRlt = 3; break;
	     case 'E': nRlt = 4; break;
	     case 'F': nRlt = 5; break;
	     case 'G': nRlt = 6; break;
	     case 'H': nRlt = 7; break;
	     case 'I': nRlt = 8; break;
	     case 'J': nRlt = 9; break;
	     case 'K': nRlt = 10; break;
	     case 'L': nRlt = 11; break;
	     case 'M': nRlt = 12; break;
	     case 'N': nRlt = 13; break;
	     case 'O': nRlt = 14; break;
	     case 'P': nRlt = 15; break;
	     case 'Q': nRlt = 16; break;
	     case 'R': nRlt = 17; break;
	     case 'S': nRlt = 18; break;
	     case 'T': nRlt = 19; break;
	     case 'U': nRlt = 20; break;
	     case 'V': nRlt = 21; break;
	     case 'W': nRlt = 22; break;
	     case 'X': nRlt = 23; break;
	     case 'Y': nRlt = 24; break;
	     case 'Z': nRlt = 25; break;
	     case 'a': nRlt = 26; break;
	     case 'b': nRlt = 27; break;
	     case 'c': nRlt = 28; break;
	     case 'd': nRlt = 29; break;
	     case 'e': nRlt = 30; break;
	     case 'f': nRlt = 31; break;
	     case 'g': nRlt = 32; break;
	     case 'h': nRlt = 33; break;
	     case 'i': nRlt = 34; break;
	     case 'j': nRlt = 35; break;
	     case 'k': nRlt = 36; break;
	     case 'l': nRlt = 37; break;
	     case 'm': nRlt = 38; break;
	     case 'n': nRlt = 39; break;
	     case 'o': nRlt = 40; break;
	     case 'p': nRlt = 41; break;
	     case 'q': nRlt = 42; break;
	     case 'r': nRlt = 43; break;
	     case 's': nRlt = 44; break;
	     case 't': nRlt = 45; break;
	     case 'u': nRlt = 46; break;
	     case 'v': nRlt = 47; break;
	     case 'w': nRlt = 48; break;
	     case 'x': nRlt = 49; break;
	     case 'y': nRlt = 50; break;
	     case 'z': nRlt = 51; break;
	     }
	     // A false flag marks a pair that was stored as 100 minus its value. For example, 'L'
	     // decodes to 11, or to 89 when the flag is false.
	     if(!bSort)
	         nRlt = 100 - nRlt;
	     return nRlt;
	 }
    
    /**
     * 获得位的排序信息
     * @param sorts
     * @return
     */
    public static int GetCodeSort(boolean[] sorts)
    {
        // sorts[0] becomes the highest of five bits, so the result is 0-31 and always fits
        // EncodeChar's range. For example, {true,false,true,true,true} gives 16+4+2+1 = 23,
        // encoded as 'X'.
        int nSort=0;    
        if(sorts[0])    nSort |= 0x10;
        if(sorts[1])    nSort |= 0x8;
        if(sorts[2])    nSort |= 0x4;
        if(sorts[3])    nSort |= 0x2;
        if(sorts[4])    nSort |= 0x1;
        return nSort;
    }
   /**
    * 由两个排序字符取得各位的排序信息（第0-4位和第6-10位）
    * @param key1
    * @param key2
    * @return
    */
    public static boolean[] GetSort(char key1, char key2)
    {
        // Both keys are flag letters made by GetCodeSort, so they decode to 0-31. Each is written
        // in binary and left-padded to five digits: 'f' is 31, giving '11111', and 'X' is 23,
        // giving '10111'.
        int nKey = DecodeChar(key1, true);
        int nKey2=DecodeChar(key2, true);
        boolean []bool= new boolean[11];
        String binstr=Integer.toBinaryString(nKey);
        String binstr2=Integer.toBinaryString(nKey2);
        StringBuffer sb=new StringBuffer(1024);
        StringBuffer sb1=new StringBuffer (1024);
        if(binstr2.length()<5){//后5位
        	for(int i=0;i<5-binstr2.length();i++){
        		sb.append("0");
        	}
        }
        if(binstr.length()<5){//前5位
        	for(int i=0;i<5-binstr.length();i++){
        		sb1.append("0");
        	}
        }
        binstr=sb1.toString()+binstr;
        binstr2=sb.toString()+binstr2;
        if (binstr.length()<5){	
        	binstr="0"+binstr;
        }
        if(binstr2.length()<5){
        	binstr2="0"+binstr2;
        }
        // The first key fills indexes 0-4 and the second fills 6-10, matching where each number's
        // pair letters sit in the 12-letter code. Index 5 stays false.
        for(int i=0;i<5;i++){
            if(binstr.substring(i,i+1).equals("1")){
                bool[i]=true;
            }else{
                bool[i]=false;
            }
            if(binstr2.substring(i,i+1).equals("1")){
            	bool[i+6]=true;
            }else{
            	bool[i+6]=false;
            }
        }
        return bool;
    }
    /**
     * 解码
     * @param mobile
     * @return
     */
	 public static String decode(String mobile){
		 // The code needs at least 12 characters, because letters 5 and 11 are the flags and the
		 // other letters are the pairs.
		 char[] mobilechar = mobile.toCharArray();
	     boolean[] bool = GetSort(mobilechar[5],mobilechar[11]);	     
	     String mobilestr = "1";
	     for (int i = 0;i<11;i++){
		     // At the first flag position, the loop writes the separator and the second number's
		     // leading 1 instead of digits. The loop ends before index 11, so the second flag is
		     // read only through GetSort.
		     if (i == 5)
		    	 mobilestr = mobilestr+",1";
		     else{
		    	 int mobilestrnum = DecodeChar(mobilechar[i], bool[i]);
				 // Each pair is padded to two digits, so 0 becomes '00'. Traced through,
				 // 'nAAMifnAAMif' has flag 31 (all pairs kept) and pairs 39,00,00,12,34, which
				 // gives '13900001234,13900001234'.
				 if (mobilestrnum < 10)
					 mobilestr = mobilestr+"0"+mobilestrnum;
				 else
					 mobilestr = mobilestr+mobilestrnum;
		     }
	     }
		 return mobilestr;
	 }
	 /**
	  * 得到两个手机号码的密文，号码不合法时返回null
	  * @param frommobile
	  * @param tomobile
	  * @return
	  */
	 public static char[] GetMobileString(String frommobile,String tomobile){
		 char[] encodeString = (char[])null;
		 // Returns null unless both numbers pass checkmobile. Otherwise the first character of
		 // each is dropped and the two tails are joined into the 20 digits that getcode splits.
		 if (checkmobile(frommobile) && checkmobile(tomobile)){
			String mobile=frommobile.substring(1,frommobile.length())+tomobile.substring(1,tomobile.length());
			encodeString = getcode(mobile);
		 }
		 return encodeString;
	 }
	 /**
	  * 得到一个手机号码的密文
	  * @param frommobile
	  * @return
	  */
	 public static char[] GetOneMobileString(String frommobile){
		 char[] encodeString = (char[])null;
		 if (checkmobile(frommobile)){
			String mobile=frommobile.substring(1,frommobile.length());
			encodeString = getOnecode(mobile);
		 }
		return encodeString;
	 }	 
	 /**
	  * 对手机号码进行编码
	  * @param mobile
	  * @return
	  */
	 public static char[] getOnecode(String mobile){
		// The first ten characters are read as five two-digit pairs. Fewer than ten characters, or
		// a pair that is not digits, throws an exception.
		String mobilefirst = mobile.substring(0,10);
		int[]  number = new int[5];
		char[] numberchar = new char[6];
		boolean[]  bool = new boolean[5];
		for (int i = 0; i<5 ;i++){
			bool[i] = true;
	    	number[i] = Integer.parseInt(mobilefirst.substring(i*2,i*2+2));
	    	int numberhere = number[i];
	    	// Pairs 52-99 become 100 minus the pair (1-48) and their flag is cleared, so every
	    	// value fits in 0-51. For example, 89 is stored as 11 ('L') with a false flag.
	    	if(numberhere >51){
	    		numberhere = 100- numberhere;
	    		bool[i] = false;
	    	}					
			numberchar[i] = EncodeChar(numberhere);
		 }
	     // The five flags become the sixth letter, which decodeOne reads in order to restore the
	     // flipped pairs.
	     int numberbool =GetCodeSort(bool);
	     numberchar[5] = EncodeChar(numberbool);
	     return numberchar;
	 }
	 /**
	  * 对手机号码进行编码
	  * @param mobile
	  * @return
	  */
	 public static char[] getcode(String mobile){
		// Each ten-digit half is encoded as in getOnecode. The first fills letters 0-4 with its
		// flag at 5, and the second fills 6-10 with its flag at 11. For example, '3900001234'
		// gives 'nAAMi' followed by 'f'.
		String mobilefirst = mobile.substring(0,10);
		String mobilelast = mobile.substring(10,20);
		int[]  number = new int[5];
		int[]  number1 = new int[5];
		char[] numberchar = new char[12];
		boolean[]  bool = new boolean[5];
		boolean[]  bool1 = new boolean[5];
		for (int i = 0; i<5 ;i++){
			bool[i] = true;
			bool1[i] = true;
	    	number[i] = Integer.parseInt(mobilefirst.substring(i*2,i*2+2));
	    	number1[i] = Integer.parseInt(mobilelast.substring(i*2,i*2+2));
	    	int numberhere = number[i];
	    	int numberhere1 = number1[i];
	    	if(numberhere >51){
	    		numberhere = 100- numberhere;
	    		bool[i] = false;
	    	}
	    	if(numberhere1 >51){
	    		numberhere1 = 100- numberhere1;
	    		bool1[i] = false;
	    	}	    	
			numberchar[i] = EncodeChar(numberhere);
			numberchar[i+6] = EncodeChar(numberhere1);
			
		 }
	     int numberbool =GetCodeSort(bool);
	     int numberbool1 =GetCodeSort(bool1);
	     numberchar[5] = EncodeChar(numberbool);
	     numberchar[11] = EncodeChar(numberbool1);
	     return numberchar;
	 }
	 /**
	  * Decodes one flag letter into five booleans at indexes 0-4, in the same way as GetSort.
	  * Index 5 is left false, and decodeOne does not read it.
	  */
	 public static boolean[] GetSortOne(char key1){
	        int nKey = DecodeChar(key1, true);
	        boolean []bool= new boolean[6];
	        String binstr=Integer.toBinaryString(nKey);  
	        StringBuffer sb1=new StringBuffer (1024);
	      
	        if(binstr.length()<5){
	        	for(int i=0;i<5-binstr.length();i++){
	        		 sb1.append("0");
	        	}
	        }
	       
	        binstr=sb1.toString()+binstr;
	       
	        if (binstr.length()<5){	
	        	binstr="0"+binstr;
	        }
	    
	        for(int i=0;i<5;i++){
	            if(binstr.substring(i,i+1).equals("1")){
	                bool[i]=true;
	            }else{
	                bool[i]=false;
	            }
	           
	        }
	        return bool;
	    }
	 /**
	  * 解码
	  * @param mobile
	  * @return
	  */
	 public static String decodeOne(String mobile){
		 // Needs at least six letters, with the flag at index 5. The result is '1' followed by
		 // five two-digit pairs, so 'nAAMif' gives '13900001234'.
		 char[] mobilechar = mobile.toCharArray();
	     boolean[] bool = GetSortOne(mobilechar[5]);     
	     String mobilestr = "1";
	     for(int i = 0;i<6;i++){
		     if (i == 5)
		    	 mobilestr = mobilestr;
		     else{
		    	 int mobilestrnum = DecodeChar(mobilechar[i], bool[i]);
				 if (mobilestrnum < 10)
					 mobilestr = mobilestr+"0"+mobilestrnum;
				 else
					 mobilestr = mobilestr+mobilestrnum;
		     }
	     }
		 return mobilestr;
	 }
	 /**
	  * Encodes the same number twice and prints the code, then decodes a fixed 12-letter code and
	  * prints the result.
	  */
	 public static void main(String[] args) {
		 String mobile1 = "13900001234";
		 String mobile2 = "13900001234";
		
		 char[] result1 = GetMobileString(mobile1,mobile2);
		 System.out.println(result1);
		 
		 mobile2 = decode("ikxmaclBCaMd");
		 System.out.println(mobile2);
	}
}
