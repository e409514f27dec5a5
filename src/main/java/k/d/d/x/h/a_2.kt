@file:JvmName("a_2")

package k.d.d.x.h

import k.d.d.x.c

/**
 * The JvmName annotation makes Java callers see this file's class as a_2. Each call returns c.c().
 */
fun k.d.d.v.a_2.a(): c {
    return c.c()
}
