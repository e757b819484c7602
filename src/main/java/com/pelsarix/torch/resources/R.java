package com.pelsarix.torch.resources;

public final class R {
    public static final class xml {
        public static final int provider_paths=0x7f050000;
    }
}
