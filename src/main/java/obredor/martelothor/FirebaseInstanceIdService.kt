/*
 * An empty open base class that MyFirebaseInstanceIdService extends; it declares no members.
 */
package obredor.martelothor

open class FirebaseInstanceIdService
