/*
 * Shows a configuration page whose content and options menu are built by a PageConfigBase, using
 * the EntornoTablet held by PageMain. The page registers itself as the environment's current
 * activity on create and again on restart. Menu item 1 calls ReniciarCambioVersion on the
 * environment, and home closes the page.
 */
package com.seltabex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.othello.gui.PageConfigBase;
import com.seltabex.clasescontrol.EntornoTablet;

public class PageConfig extends AppCompatActivity {


    /**
     * Static, so it is shared by every instance of this page; each onCreate replaces it.
     */
    static PageConfigBase PageBaseConfig;
    EntornoTablet Entorno = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pageconfig);

        Entorno = PageMain.Entorno;
        Entorno.CurrentActivity = this;
        PageBaseConfig = new PageConfigBase(Entorno, this, true, false, false, false, true, true, false, true, true);
        PageBaseConfig.MontarPaginaGeneral();
    }

    @Override
    public void onRestart(){
        super.onRestart();
        Entorno.CurrentActivity = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return PageBaseConfig.SetOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
              finish();
              return true;
        } else if (id == 1) {
              Entorno.ReniciarCambioVersion();
              return true;
          }

        return super.onOptionsItemSelected(item);
    }
}
