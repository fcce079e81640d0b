package com.drasarix.bounci;

// placeholder passed to cells when they are hit or cleared
class Effects {
}
