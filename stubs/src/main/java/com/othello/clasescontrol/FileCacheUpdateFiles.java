// Sustituto reducido de la libreria del fabricante: versiones de los ficheros del carrusel.
package com.othello.clasescontrol;

public interface FileCacheUpdateFiles {
    int getNewVersionFilesCache();

    int getLocalVersionFilesCache();

    void setRefrescarVersionFileCache(int newVersion);
}
