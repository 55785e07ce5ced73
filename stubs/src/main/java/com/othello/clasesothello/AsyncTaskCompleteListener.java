// Sustituto reducido de la libreria del fabricante: aviso de fin de una tarea asincrona.
package com.othello.clasesothello;

public interface AsyncTaskCompleteListener<T>
{
    void onTaskComplete(T result);
}
