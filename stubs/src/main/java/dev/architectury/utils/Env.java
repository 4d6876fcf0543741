// Stand-in for Architectury API's dev.architectury.utils.Env.
package dev.architectury.utils;

public enum Env {
    CLIENT, SERVER
}
