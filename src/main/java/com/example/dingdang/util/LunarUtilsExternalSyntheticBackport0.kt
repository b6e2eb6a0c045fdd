/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.example.dingdang.util

class `LunarUtils$$ExternalSyntheticBackport0` {
}
