package org.intellij.lang.annotations;

public class c_2 {
    public @interface k {
    }

    public @interface l {
    }

    public @interface n {
    }

    public @interface m {
    }

    public @interface f {
    }

    public @interface o {
    }

    public @interface i {
    }

    public @interface b_2 {
    }

    public @interface j {
    }

    public @interface c_3 {
    }

    public @interface a_2 {
    }

    public @interface h {
    }

    public @interface d {
    }

    public @interface e {
    }

    public @interface g {
    }
}
