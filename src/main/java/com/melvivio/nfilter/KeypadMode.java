package com.melvivio.nfilter;

// Key orders of the number keypad (SecureKeypad2): SHUFFLE when FilterState's default text names it.
enum KeypadMode {
    SHUFFLE
}
