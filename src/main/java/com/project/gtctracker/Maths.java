/*
 * Returns any non-zero integer unchanged and throws a checked Exception for zero.
 */
package com.project.gtctracker;

public class Maths {
    public int getNumber(int number) throws Exception {
        if(number == 0){
            throw new Exception("is number zero!");
        }else {
            return number;
        }
    }
}
