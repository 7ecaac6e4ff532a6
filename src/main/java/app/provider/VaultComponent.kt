package app.provider

typealias VaultComponent = com.brivinor.lightspeed.ComponentMarker
