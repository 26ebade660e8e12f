// Stand-in for aminography PickType.
package com.aminography.primedatepicker;

public enum PickType { SINGLE }
