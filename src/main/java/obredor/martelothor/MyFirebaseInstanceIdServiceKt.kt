@file:JvmName("MyFirebaseInstanceIdServiceKt")

package obredor.martelothor

/**
 * Extension on every type, returning a value typed only as Any.
 */
internal val Any.token: Any
    get() = toString()
