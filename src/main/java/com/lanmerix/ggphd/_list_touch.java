/*
 * Holds one touch record: action, X and Y coordinates, and a key.
 */
package com.lanmerix.ggphd;

class _list_touch
{
	int event_action; 
    float point_x;// 触摸X坐标
    float point_y;// 触摸Y坐标
    int clear_key; 
}
