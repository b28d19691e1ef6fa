/*
 * Empty interface declaring no methods, usable only as a type.
 */
package com.ixverex.powerdictionary.pager;

public interface IWordGroup {

}
