package com.evraria.lib_base.entity

/**
 * EventBus payload: code names the event, data and tag carry what it is about.
 */
data class EventEntity(val code: Int, val data: Any? = null, val tag: Any? = null)
