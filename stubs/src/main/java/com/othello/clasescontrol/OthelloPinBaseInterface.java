// Sustituto reducido de la libreria del fabricante: pasos del login por PIN que implementa la app.
package com.othello.clasescontrol;

import com.othello.clasesothello.ClasesGenerales;

import java.util.List;

public interface OthelloPinBaseInterface {
    interface OnOthelloPinBaseInterfaceListener {
        ClasesGenerales.CPreloginAndroid onPreLoginApp(String Pin, String Usuario) throws Exception;
        ClasesGenerales.CResultadoOthelloLogin onOthelloLoginPCIApp(String Pin, String Usuario, String Departamento, String Clave, long PosicionDepto);
        ClasesGenerales.CResultadoOthello onOthelloLoginApp(Integer ID_Usuario, String Clave);
        ClasesGenerales.CCnfUsuario onDevolverDatosUsuario(ClasesGenerales.CUserHeader UserHeader, int ID_Usuario);
        List<ClasesGenerales.CnfDeptoHotel> onGetDepartamentoUsuario(ClasesGenerales.CUserHeader UserHeader);
        void OnClickDepto(ItemSimple Item, int position);
    }
}
