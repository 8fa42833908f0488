package com.melvivio.nfilter;

// Element names that ElementTextHandler matches by local name (the key element is "d").
enum XmlTag {
    d
}
