/*
 * Holds a mutable list of keyword strings.
 */
package com.belsaren.quanodor.free.community.bean

data class CommunityRecord(var keywords: List<String>)
