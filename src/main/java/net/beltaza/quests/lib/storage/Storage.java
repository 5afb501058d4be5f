package net.beltaza.quests.lib.storage;

import java.util.Map;

/**
 * Ein Speicher für Datensätze: Namensraum -> Schlüssel -> Feld -> Wert. Implementations are
 * thread-safe; writes are held in memory until {@link #flush()}.
 */
public interface Storage {

    /** Der Datensatz als veränderbare Kopie; leer, wenn nichts gespeichert ist. */
    Map<String, String> read(String namespace, String key);

    /** Alle Datensätze eines Namensraums, nach Schlüssel, als Kopie. */
    Map<String, Map<String, String>> readAll(String namespace);

    /** Replaces the record with a copy of {@code fields}. */
    void write(String namespace, String key, Map<String, String> fields);

    /** Schreibt alles Geänderte auf die Platte. */
    void flush();

    /** Lets go of the store, after the last {@link #flush()}. */
    void close();
}
