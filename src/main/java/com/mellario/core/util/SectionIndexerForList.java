/*
 * Maps list positions to section headers for an Android list view, from each section's label and
 * item count. The constructor builds each section's start offset, and both lookups read only those
 * offsets and the total, so the object does not change once built.
 */
package com.mellario.core.util;

import android.widget.SectionIndexer;

import java.util.Arrays;

public class SectionIndexerForList implements SectionIndexer {  
    private final String[] sections;  
    /**
     * Start position of each section. Equal neighbouring values mean the earlier section is empty.
     */
    private final int[] sectionPositions;  
    private final int totalCount;  
   
    public SectionIndexerForList(String[] sections, int[] counts) {  
        if(sections==null||counts==null){  
            throw new NullPointerException();  
        }  
        if(sections.length!=counts.length){  
            throw new IllegalArgumentException("The sections and counts arrays must have the same length");  
        }  
           
        // The caller's array is kept and edited in place: null labels become empty strings and the
        // others are trimmed.
        this.sections = sections;  
        sectionPositions = new int[counts.length];  
                   
        int position = 0;  
        for(int i=0; i<counts.length;i++){  
            if(this.sections[i]==null){  
                this.sections[i]="";  
            }else{  
                this.sections[i]=this.sections[i].trim();  
            }  
            // Counts {3,0,2} give starts {0,3,3} and a total of 5.
            sectionPositions[i]=position;  
            position+=counts[i];  
        }  
           
        totalCount=position;  
           
    }  
   
    @Override
    public int getPositionForSection(int section) {  
        if(section<0||section>sections.length||sectionPositions.length<=section){  
            return -1;  
        }  
        return sectionPositions[section];  
    }  
   
    @Override
    public int getSectionForPosition(int position) {  
        if(position<0||position>=totalCount){  
            return -1;  
        }  
           
        int index = Arrays.binarySearch(sectionPositions, position);  
        // Position 3 in {0,3,3} moves forward to index 2, skipping the empty section 1. Position 4
        // is not found, so binarySearch returns -4, and -(-4)-2 gives section 2.
        while(index>=0&&index+1<sectionPositions.length&&sectionPositions[index+1]==position){  
            index++;  
        }  
        return index>=0?index:-index-2;  
    }  
   
    @Override
    public Object[] getSections() {  
        return sections;  
    }  
  
}
