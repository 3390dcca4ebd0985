/*
 * Names three decode stages, from initialization through switching service to decoding data.
 */
package unnamed;

public enum DecodeStage {
    INITIALIZE,
    SWITCH_TO_SOURCE_SERVICE,
    DECODE_DATA;
}
