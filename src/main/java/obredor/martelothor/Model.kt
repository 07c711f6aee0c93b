/*
 * Holds an id and a name; after the empty constructor, reading either before it is assigned
 * throws.
 */
package obredor.martelothor

class Model {
    lateinit var id: String
    lateinit var name: String

    constructor(id: String, name: String) {
        this.id = id
        this.name = name
    }

    constructor() {}
}
