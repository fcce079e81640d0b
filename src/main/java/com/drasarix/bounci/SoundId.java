/*
 * Game sounds; SoundPlayer keeps each one's pool id at its ordinal.
 */
package com.drasarix.bounci;

enum SoundId{
    blockBurst,
    blockClear,
    bombCrash,
    bombBurst,
    collect,
    collectClear
}
