// Stand-in for the core SDK's MRGSMap (the core SDK can't be had here): a map, equal by content.
package ru.pelraro.mrgservice;

import java.util.HashMap;

public class MRGSMap extends HashMap<String, Object> {
}
